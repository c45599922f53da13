/*
 * Holds the data shapes exchanged with a remote JSON API, with fields named to match the wire keys
 * either directly or through Gson's @SerializedName. Most nested types are plain holders with
 * getters; the working logic is in the weekly schedule types and two small lookups. A schedule is
 * sent as DeviceScheduleSubmit, which pairs a registration id with a DeviceSchedule. That wraps a
 * DeviceScheduleSub of seven DeviceScheduleDay arrays, plus a transient day-name-to-list map and
 * enable flag for in-app use, refreshed by parse() and written back by inverse(). ApiResponse
 * wraps any payload with a status that isSucceeded() checks, and DeviceSubscriptionData maps plan
 * ids to remaining slot counts.
 */
package base.hubble;

import base.hubble.meapi.device.SendCommandResponse;
import base.hubble.subscriptions.DeviceSubscription;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Models for JSON reflection
 *
 */
public class Models {
    /**
     * Sensor readings (temperature, humidity, sound level) captured at a point in time
     *
     */
    public static class AnalyticData implements Serializable {
        /**
         * These field names are used unchanged as JSON keys by Gson's default field mapping, so
         * renaming one such as sound_level or captured_at stops it from being filled.
         */
        int temperature;
        int humidity;
        int sound_level;
        Date captured_at;

        public int getTemperature() {
            return temperature;
        }

        public int getHumidity() {
            return humidity;
        }

        public int getSoundLevel() {
            return sound_level;
        }

        public Date getCapturedAt() {
            return captured_at;
        }
    }

    /**
     * Used to get/set device's TimeZone
     *
     */
    public static class TimeZone implements Serializable {
        /**
         * The field name is the JSON key, so it must stay time_zone for reading and writing to
         * line up.
         */
        String time_zone;

        public String getTimeZone() {
            return time_zone;
        }
    }

    /**
     * Used to get/set device's Policy Acceptance
     *
     */
    public static class PolicyAcceptance implements Serializable {
        String name;
        String agreed_to;
        String policy_version;

        public String getPolicyVersion() {
            return policy_version;
        }
    }

    /**
     * Used to get Policy information
     *
     */
    public static class Policies implements Serializable {
        boolean is_active;
        String policy_version;
        String policy_path;

        public String getVersion() {
            return policy_version;
        }

        public boolean isActive() {
            return is_active;
        }

        public String getPath() {
            return policy_path;
        }
    }

    /**
     * Used to submit device's Schedule
     *
     */
    public static class DeviceScheduleSubmit {
        /**
         * The two field names are the keys of the submitted JSON body, so the schedule travels
         * under data next to registration_id.
         */
        String registration_id;
        DeviceSchedule data;

        public void setRegistrationId(String regId) {
            registration_id = regId;
        }

        public void setDeviceSchedule(DeviceSchedule schedule) {
            data = schedule;
        }
    }

    /**
     * One day's schedule entries, kept as a String array so they serialize as a JSON array; the
     * format of each entry is not interpreted anywhere in this class.
     */
    public static class DeviceScheduleDay implements Serializable {
        String [] elements;

        /**
         * Starting with an empty array rather than null means a fresh day serializes as an empty
         * list instead of being dropped, since Gson omits null fields by default.
         */
        DeviceScheduleDay() {
            elements = new String[0];
        }

        /**
         * Returns a new ArrayList copied from the array, so editing the list never changes the
         * stored entries; a null array, as left by a JSON null, gives an empty list.
         */
        ArrayList<String> getElements() {
            if (elements == null) {
                return new ArrayList<String>();
            } else {
                return new ArrayList<>(Arrays.asList(elements));
            }
        }

        /**
         * Copies items into a new array and reports whether anything was stored: ["a","b"] gives a
         * two-element array and true, while null or an empty list clears the day to an empty array
         * and returns false.
         */
        boolean setElements(ArrayList<String> items) {
            if (items == null || items.size() == 0) {
                elements = new String[0];
            } else {
                elements = new String[items.size()];
                for(int i=0; i<items.size(); i++) {
                    elements[i] = items.get(i);
                }
            }
            return (items != null && items.size() > 0);
        }
    }

    /**
     * The serialized part of a schedule: an enable flag and seven day fields whose names are the
     * JSON keys, each initialised so a default instance holds seven empty days.
     */
    public static class DeviceScheduleSub implements Serializable {
        boolean enable;
        DeviceScheduleDay sunday = new DeviceScheduleDay();
        DeviceScheduleDay monday = new DeviceScheduleDay();
        DeviceScheduleDay tuesday = new DeviceScheduleDay();
        DeviceScheduleDay wednesday = new DeviceScheduleDay();
        DeviceScheduleDay thursday = new DeviceScheduleDay();
        DeviceScheduleDay friday = new DeviceScheduleDay();
        DeviceScheduleDay saturday = new DeviceScheduleDay();

        public DeviceScheduleSub() {
        }

        /**
         * Builds from a day-name map; because parseFromDrawData only sets enable to true, the
         * result is enabled exactly when at least one day in the map has entries.
         */
        public DeviceScheduleSub(HashMap<String, ArrayList<String>> drawData) {
            this();
            parseFromDrawData(drawData);
        }

        /**
         * Always returns a map with all seven lowercase day keys, each holding a fresh copy of
         * that day's entries; a null day field yields an empty list instead of a missing key.
         */
        public HashMap<String, ArrayList<String>> getDrawData() {
            HashMap<String, ArrayList<String>> result = new HashMap<>(7);
            result.put("sunday", (sunday!=null)?sunday.getElements() : new ArrayList<String>());
            result.put("monday", (monday!=null)?monday.getElements() : new ArrayList<String>());
            result.put("tuesday", (tuesday!=null)?tuesday.getElements() : new ArrayList<String>());
            result.put("wednesday", (wednesday!=null)?wednesday.getElements() : new ArrayList<String>());
            result.put("thursday", (thursday!=null)?thursday.getElements() : new ArrayList<String>());
            result.put("friday", (friday!=null)?friday.getElements() : new ArrayList<String>());
            result.put("saturday", (saturday!=null)?saturday.getElements() : new ArrayList<String>());

            return result;
        }

        /**
         * A null or empty map leaves every day and the flag untouched. Otherwise every day is
         * overwritten, and a day absent from the map gets null from get() and is cleared. enable
         * is only ever switched on here, never off: {"monday":["x"]} leaves monday with one entry,
         * clears the other six and sets enable true, but an all-empty map keeps a previous true.
         */
        public void parseFromDrawData(HashMap<String, ArrayList<String>> drawData) {
            if (drawData == null || drawData.size() == 0) {
                return;
            }

            if (sunday.setElements(drawData.get("sunday"))) {
                enable = true;
            }

            if (monday.setElements(drawData.get("monday"))) {
                enable = true;
            }

            if (tuesday.setElements(drawData.get("tuesday"))) {
                enable = true;
            }

            if (wednesday.setElements(drawData.get("wednesday"))) {
                enable = true;
            }

            if (thursday.setElements(drawData.get("thursday"))) {
                enable = true;
            }

            if (friday.setElements(drawData.get("friday"))) {
                enable = true;
            }

            if (saturday.setElements(drawData.get("saturday"))) {
                enable = true;
            }
        }

        public boolean isEnable() {
            return enable;
        }

        /**
         * Only changes the flag; the day entries are left as they are.
         */
        public void setEnable(boolean enable) {
            this.enable = enable;
        }
    }

    /**
     * Gson skips transient fields by default, so only schedule goes over the wire; enable and
     * schedules are an in-app view that must be refreshed with parse() once schedule holds
     * received data.
     */
    public static class DeviceSchedule implements Serializable {
        /**
         * Mirror of schedule.enable, kept in step by parse(), inverse() and setEnable().
         */
        transient boolean enable;
        /**
         * Day name to entry list, the shape produced by DeviceScheduleSub.getDrawData() and
         * consumed by inverse().
         */
        transient HashMap<String, ArrayList<String>> schedules;

        DeviceScheduleSub schedule;

        /**
         * Starts from an empty sub and parses it, so enable is false and schedules holds seven
         * empty lists rather than null.
         */
        public DeviceSchedule() {
            schedule = new DeviceScheduleSub();
            this.parse();
        }

        /**
         * This constructor does not parse, so the transient map stays null and getScheduleData()
         * returns null until parse() or setScheduleData() runs.
         */
        public DeviceSchedule(DeviceScheduleSub schedule) {
            this.schedule = schedule;
        }

        /**
         * Copies the flag and rebuilds the map from schedule; with a null schedule both keep their
         * previous values.
         */
        public void parse() {
            if (schedule != null) {
                enable = schedule.enable;
                schedules = schedule.getDrawData();
            }
        }

        /**
         * Stores the map itself, not a copy, then builds a new sub from it. schedules must be
         * assigned before the getDeviceScheduleDay calls because they read it, and scheduleData
         * must not be null. Each non-empty day switches enable on, so the final flag is the
         * previous value or any non-empty day, and it is copied into the sub last so it includes
         * those updates.
         */
        public void inverse(HashMap<String, ArrayList<String>> scheduleData) {
            schedules = scheduleData;
            schedule = new DeviceScheduleSub();
            schedule.sunday = this.getDeviceScheduleDay("sunday");
            schedule.monday = this.getDeviceScheduleDay("monday");
            schedule.tuesday = this.getDeviceScheduleDay("tuesday");
            schedule.wednesday = this.getDeviceScheduleDay("wednesday");
            schedule.thursday = this.getDeviceScheduleDay("thursday");
            schedule.friday = this.getDeviceScheduleDay("friday");
            schedule.saturday = this.getDeviceScheduleDay("saturday");
            schedule.enable = enable;
        }

        /**
         * Turns one map entry into a day array: "monday" mapped to three strings gives a
         * three-element array and sets enable true, while a missing key or empty list gives an
         * empty array and leaves enable as it was; a key present with a null list is not handled.
         */
        private DeviceScheduleDay getDeviceScheduleDay(String day) {
            DeviceScheduleDay temp = new DeviceScheduleDay();
            if (schedules.containsKey(day) && schedules.get(day).size() > 0) {
                ArrayList<String> arrTemp = schedules.get(day);
                temp.elements = new String[arrTemp.size()];
                for (int i = 0; i < arrTemp.size(); i++) {
                    temp.elements[i] = arrTemp.get(i);
                }
            } else {
                temp.elements = new String[0];
            }
            if (temp.elements.length > 0 ) {
                enable = true;
            }
            return temp;
        }

        public boolean isEnable() {
            return enable;
        }

        /**
         * Updates both the transient flag and the serialized sub, the only setter here that keeps
         * the two in step.
         */
        public void setEnable(boolean value) {
            enable = value;
            if (schedule != null) {
                schedule.setEnable(value);
            }
        }

        /**
         * Returns the stored map itself, so changes made through it also change this object's
         * view.
         */
        public HashMap<String, ArrayList<String>> getScheduleData() {
            return schedules;
        }

        /**
         * Replaces only the transient map; the serialized schedule is unchanged until inverse() is
         * called with the new data.
         */
        public void setScheduleData(HashMap<String, ArrayList<String>> schedules) {
            this.schedules = schedules;
        }

        public DeviceScheduleSub getSchedule() {
            return schedule;
        }

        public void setSchedule(DeviceScheduleSub schedule) {
            this.schedule = schedule;
        }
    }

    /**
     * Holds no accessors; the fields are filled from JSON keys of the same names and read only
     * inside this package.
     */
    public class FreeTrial implements Serializable {
        String device_registration_id;
        Date updated_at;
        String plain_id;
        int trial_period_days;
        Date created_at;
        int id;
        String status;
    }

    public class Device implements Serializable {
        String registration_id;
        String name;
        String id;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRegistration_id() {
            return registration_id;
        }
    }

    public class GeneralData implements Serializable {
        String image;
        String title;
        String file;
        String md5_sum;

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getFile() {
            return file;
        }

        public String getMD5Sum() {
            return md5_sum;
        }
    }

    /**
     * Equality and hashing by id let events from different fetches be matched or de-duplicated in
     * sets and lists even when other fields differ.
     */
    public class TimelineEvent implements Serializable {
        String device_registration_id;
        Date time_stamp;
        String value;
        int alert;
        int storage_mode;
        String alert_name;
        int id;
        Device device;
        /**
         * Stays null when the payload has no data key, since Gson leaves absent fields at their
         * default.
         */
        List<GeneralData> data;

        /**
         * Two events are equal when their ids match, no matter what the other fields hold; the
         * hash code follows the id too.
         */
        @Override
        public boolean equals(Object other) {
            return other instanceof TimelineEvent && ((TimelineEvent) other).id == this.id;
        }

        @Override
        public int hashCode() {
            return id;
        }

        public int getId() {
            return id;
        }

        public int getAlert() {
            return alert;
        }

        public String getValue() {
            return value;
        }

        /**
         * Maps a missing name to an empty string so callers can use it without a null check; the
         * other getters return their raw, possibly null, values.
         */
        public String getAlertName() {
            return alert_name == null ? "" : alert_name;
        }

        public Date getTimestamp() {
            return time_stamp;
        }

        public List<GeneralData> getData() {
            return data;
        }

        public String getDeviceRegistrationId() {
            return device_registration_id;
        }

        public int getStorage_mode() {
            return storage_mode;
        }

        public Device getDevice() {
            return device;
        }
    }

    /**
     * Used to get timeline history
     */
    public class TimelineEventList implements Serializable {
        /**
         * Totals are taken as the server reports them and are not checked against the size of
         * events.
         */
        int total_events;
        int total_pages;
        List<TimelineEvent> events;

        public int getTotalEvents() {
            return total_events;
        }

        public int getTotalPages() {
            return total_pages;
        }

        public List<TimelineEvent> getEvents() {
            return events;
        }
    }

    /**
     * Used to get general notification setting for each device
     */
    public class NotificationSettings implements Serializable {
        /**
         * Timestamps here are kept as raw strings, unlike the Date fields in most other types, so
         * no date parsing happens for them.
         */
        String created_at;
        String updated_at;
        int alert;
        int app_id;
        int device_id;
        boolean is_enabled;
        int id;

        public int getAlert() {
            return alert;
        }

        public int getAppId() {
            return app_id;
        }

        public String getCreatedAt() {
            return created_at;
        }

        public int getDeviceId() {
            return device_id;
        }

        public int getId() {
            return id;
        }

        /**
         * Returns is_enabled; the getter name keeps the doubled "Is".
         */
        public boolean isIsEnabled() {
            return is_enabled;
        }

        public String getUpdatedAt() {
            return updated_at;
        }
    }

    public class NotificationInfo implements Serializable {
        int id;
        String name;
        String notification_type;
        String registration_id;
        int user_id;
        String device_code;
        Date created_at;
        Date updated_at;
        List<NotificationSettings> device_app_notification_settings;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getNotificationType() {
            return notification_type;
        }

        public String getRegistrationId() {
            return registration_id;
        }

        public int getUserId() {
            return user_id;
        }

        public String getDeviceCode() {
            return device_code;
        }

        public Date getCreatedAt() {
            return created_at;
        }

        public Date getUpdatedAt() {
            return updated_at;
        }

        public List<NotificationSettings> getDeviceAppNotificationSettings() {
            return device_app_notification_settings;
        }
    }

    public class Capability implements Serializable {
        String param;
        String type;
        String control;
        String value;

        public String getParam() {
            return param;
        }

        public String getType() {
            return type;
        }

        public String getControl() {
            return control;
        }

        public String getValue() {
            return value;
        }
    }

    public class CapabilityList implements Serializable {
        String id;
        String firmware_prefix;
        List<Capability> capability;

        public String getId() {
            return id;
        }

        public String getFirmwarePrefix() {
            return firmware_prefix;
        }

        public List<Capability> getCapability() {
            return capability;
        }
    }

    public class Registration implements Serializable {
        @SerializedName("id")
        int id;

        @SerializedName("name")
        String name;

        @SerializedName("software_version")
        String softwareVersion;

        @SerializedName("notification_type")
        String notificationType;

        @SerializedName("registration_id")
        String registrationId;

        @SerializedName("sns_endpoint")
        String snsEndpoint;

        @SerializedName("user_id")
        int userId;

        @SerializedName("device_code")
        String deviceCode;

        @SerializedName("created_at")
        String createdAt;

        @SerializedName("updated_at")
        String updatedAt;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSoftwareVersion() {
            return softwareVersion;
        }

        public String getNotificationType() {
            return notificationType;
        }

        public String getRegistrationId() {
            return registrationId;
        }

        public String getSnsEndpoint() {
            return snsEndpoint;
        }

        public int getUserId() {
            return userId;
        }

        public String getDeviceCode() {
            return deviceCode;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }
    }

    public class DeviceCommandResponse {
        @SerializedName("device_response_code")
        int deviceResponseCode;

        @SerializedName("device_id")
        int deviceId;

        @SerializedName("registration_id")
        String registrationId;

        @SerializedName("command")
        String command;

        @SerializedName("body")
        String body;

        public int getDeviceId() {
            return deviceId;
        }

        public String getRegistrationId() {
            return registrationId;
        }

        public String getCommand() {
            return command;
        }

        public String getBody() {
            return body;
        }

        public int getDeviceResponseCode() {
            return deviceResponseCode;
        }
    }

    /**
     * Wraps the device_response object of a command reply; the payload is always read as a
     * DeviceCommandResponse.
     */
    public class CommandResponse<T> {
        @SuppressWarnings("unused")
        @SerializedName("device_response")
        DeviceCommandResponse deviceResponse;

        public DeviceCommandResponse getDeviceResponse() {
            return deviceResponse;
        }
    }

    /**
     * User Information
     */
    public class UserInformation {
        @SerializedName("id")
        int id;

        @SerializedName("name")
        String name;

        @SerializedName("email")
        String email;

        @SerializedName("sign_in_count")
        int signInCount;

        @SerializedName("roles")
        String[] roles;

        @SerializedName("created_at")
        String createdAt;

        @SerializedName("updated_at")
        String updatedAt;

        @SerializedName("last_sign_in_at")
        String lastSignInAt;

        @SerializedName("last_sign_in_ip")
        String lastSignInIp;

        public int getSignInCount() {
            return signInCount;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String[] getRoles() {
            return roles;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public String getLastSignInAt() {
            return lastSignInAt;
        }

        public String getLastSignInIp() {
            return lastSignInIp;
        }
    }

    /**
     * User registration information
     */
    public class UserRegistration {
        @SerializedName("id")
        int id;

        @SerializedName("name")
        String name;

        @SerializedName("email")
        String email;

        /**
         * The server's authentication_token is exposed as apiKey, so getApiKey() returns the token
         * issued at registration.
         */
        @SerializedName("authentication_token")
        String apiKey;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getApiKey() {
            return apiKey;
        }
    }

    /**
     * Authentication token
     */
    public class AuthenticationToken {
        /**
         * Same key-to-field binding as UserRegistration, for responses that carry only the token.
         */
        @SerializedName("authentication_token")
        String apiKey;

        public String getApiKey() {
            return apiKey;
        }
    }

    /**
     * Request body for creating an account; the annotations fix the keys, including
     * password_confirmation, that the server expects.
     */
    public class RegisterUser {
        @SerializedName("name")
        String name;

        @SerializedName("email")
        String email;

        @SerializedName("password")
        String password;

        @SerializedName("password_confirmation")
        String passwordConfirmation;

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }

        public String getPasswordConfirmation() {
            return passwordConfirmation;
        }
    }

    /**
     * Fields use the wire names directly without annotations, and device_response reuses
     * SendCommandResponse.DeviceCmdResponse rather than DeviceCommandResponse.
     */
    public class CreateFileStreamResponse {
        private SendCommandResponse.DeviceCmdResponse device_response;
        private String url;

        public SendCommandResponse.DeviceCmdResponse getDeviceResponse() {
            return device_response;
        }

        public String getURL() {
            return url;
        }
    }

    public class GetAuthenticationToken {
        @SerializedName("login")
        String login;

        @SerializedName("password")
        String password;

        public String getLogin() {
            return login;
        }

        public String getPassword() {
            return password;
        }
    }

    public class SlotRemain {
        @SerializedName("hubble-tier1")
        int tier1;

        @SerializedName("hubble-tier1-yearly")
        int tier1_yearly;

        @SerializedName("hubble-tier2")
        int tier2;

        @SerializedName("hubble-tier2-yearly")
        int tier2_yearly;

        @SerializedName("hubble-tier3")
        int tier3;

        @SerializedName("hubble-tier3-yearly")
        int tier3_yearly;
    }

    public class DeviceSubscriptionData {
        @SerializedName("devices")
        List<DeviceSubscription> devices;

        @SerializedName("plan_device_availability")
        SlotRemain availability;

        public List<DeviceSubscription> getDevices() {
            return devices;
        }

        /**
         * Matches planId exactly and case-sensitively against the six plan keys, with the literal
         * on the left so a null planId simply matches nothing. "hubble-tier2-yearly" returns the
         * tier2_yearly count; a missing availability object, a null planId or any unknown id
         * returns 0.
         */
        public int getSlotRemain(String planId) {
            int slotRemain = 0;

            if (availability != null) {
                if ("hubble-tier3-yearly".equals(planId)) {
                    slotRemain = availability.tier3_yearly;
                } else if ("hubble-tier3".equals(planId)) {
                    slotRemain = availability.tier3;
                } else if ("hubble-tier2-yearly".equals(planId)) {
                    slotRemain = availability.tier2_yearly;
                } else if ("hubble-tier2".equals(planId)) {
                    slotRemain = availability.tier2;
                } else if ("hubble-tier1-yearly".equals(planId)) {
                    slotRemain = availability.tier1_yearly;
                } else if ("hubble-tier1".equals(planId)) {
                    slotRemain = availability.tier1;
                }
            }
            return slotRemain;
        }
    }


    /**
     * Verify device.
     */
    public class VerifyDeviceData {
        /**
         * is_valid is a boxed Boolean, so isValid() returns null when the key is absent and
         * unboxing it without a check throws.
         */
        @SerializedName("registration_id")
        String registration_id;

        @SerializedName("is_valid")
        Boolean is_valid;

        @SerializedName("messages")
        List<String> messages;

        public String getRegistrationId() {
            return registration_id;
        }

        public Boolean isValid() {
            return is_valid;
        }

        public List<String> getMessages() {
            return messages;
        }
    }

    /**
     * General data model for API Response
     * @param <T> Type of data object
     */
    public static class ApiResponse<T> implements Serializable {
        /**
         * Envelope fields are shared by every response; T is bound by the type token given to Gson
         * when parsing.
         */
        String status;
        String message;
        T data;
        String more_info;

        public String getStatus() {
            return status;
        }
        public String getMessage() {
            return message;
        }
        public T getData() {
            return data;
        }
        public String getMoreInfo() {
            return more_info;
        }

        /**
         * The status is compared as a string, so only "200" and "201" count as success; null,
         * "204" or any other value gives false.
         */
        public boolean isSucceeded() {
            return (this.status != null && (status.equalsIgnoreCase("200") || status.equalsIgnoreCase("201")));
        }
    }

    /**
     * A key/value setting attached to an entity named by entity_id and entity_type; unlike most
     * types here it has setters, so it can also be built in code, and the setter names keep the
     * underscore field names.
     */
    public static class DeviceSettingData {
        private int id;
        private int entity_id;
        private String entity_type;
        private String key;
        private String value;
        private Date updated_at;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getEntity_id() {
            return entity_id;
        }

        public void setEntity_id(int entity_id) {
            this.entity_id = entity_id;
        }

        public String getEntity_type() {
            return entity_type;
        }

        public void setEntity_type(String entity_type) {
            this.entity_type = entity_type;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public Date getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(Date updated_at) {
            this.updated_at = updated_at;
        }
    }
}
