/*
 * Holds one device record as a flat set of fields. Their @SerializedName keys let Gson map
 * snake_case JSON to and from the object, and Serializable lets the same record go through Java
 * object serialization. The field initializers give the starting values for a profile built by the
 * four-argument constructor, while the long constructor overwrites every field. A profile can nest
 * another profile under the "parent" key, so one record can carry a chain of profiles that both
 * serializers walk. After construction, code outside the package can change a profile only through
 * setAttributes and the public free_trial_quota field.
 */
package base.hubble.devices;

import base.hubble.database.Attributes;
import base.hubble.subscriptions.FreeTrial;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of a profile also writes every non-null object it references: the location,
 * each setting, the free trial, the attributes and the parent chain. Each of those classes must
 * therefore be Serializable too, or writing fails with NotSerializableException.
 */
public class SerializableDeviceProfile implements Serializable {

    /**
     * Starts at -1 rather than 0, and the short constructor leaves it there, so such a profile
     * reports -1 from getId until a full construction or deserialization supplies a value.
     */
    @SerializedName("id") int id = -1;
    @SerializedName("name") String name = "";
    @SerializedName("registration_id") String registrationId = "00000000000000000000000000";
    @SerializedName("mac_address") String macAddress = "";
    /**
     * Held as a double here, whereas Device.registerDevice and Device.changeBasicInfo take the
     * timezone as a String.
     */
    @SerializedName("time_zone") double timeZone = 0;
    @SerializedName("is_available") boolean isAvailable = false;
    @SerializedName("snaps_url") String snapsUrl = "";
    /**
     * This field, planChangedAt, targetDeactivateDate, relayUsageResetDate, hostRouter and status
     * all start as null, while most other strings start empty. Their getters can return null even
     * on a short-constructed profile, so callers must check.
     */
    @SerializedName("snaps_modified_at") String snapsModifiedAt = null;
    @SerializedName("device_model_id") int deviceModelId = 0;
    @SerializedName("mode") String mode = "relay";
    @SerializedName("firmware_version") String firmwareVersion = "01.16.00";
    @SerializedName("firmware_status") int firmwareStatus = 0;
    @SerializedName("plan_id") String planId = "freemium";
    @SerializedName("plan_changed_at") String planChangedAt = null;
    @SerializedName("last_accessed_date") String lastAccessedDate = "";
    @SerializedName("deactivate") boolean deactivate = false;
    @SerializedName("target_deactivate_date") String targetDeactivateDate = null;
    @SerializedName("upnp_usage") int upnpUsage = 0;
    @SerializedName("stun_usage") int stunUsage = 0;
    @SerializedName("relay_usage") int relayUsage = 0;
    @SerializedName("upnp_count") int upnpCount = 0;
    @SerializedName("stun_count") int stunCount = 0;
    @SerializedName("relay_count") int relayCount = 0;
    @SerializedName("high_relay_usage") boolean highRelayUsage = false;
    @SerializedName("relay_usage_reset_date") String relayUsageResetDate = null;
    @SerializedName("latest_relay_usage") int latestRelayUsage = 0;
    @SerializedName("created_at") String createdAt = "";
    @SerializedName("updated_at") String updatedAt = "";
    @SerializedName("registration_at") String registrationAt = "";
    @SerializedName("user_id") int userId = 0;
    @SerializedName("host_ssid") String hostSsid = "";
    @SerializedName("host_router") String hostRouter = null;
    @SerializedName("device_free_trial") FreeTrial deviceFreeTrial = null;
    @SerializedName("attributes") Attributes attributes = null;
    /**
     * Has the same type as the enclosing class, so a nested "parent" object is read as another
     * full profile, which may itself hold a parent; null means no parent.
     */
    @SerializedName("parent") SerializableDeviceProfile parentProfile = null;
    @SerializedName("status") String status = null;

    /**
     * Stores each argument as given, so a null argument replaces the initializer default and the
     * settings list is shared with the caller. Six neighbouring ints run from upnpUsage to
     * relayCount, so swapping two of them still compiles. deviceLocation and deviceSettings sit
     * between hostRouter and deviceFreeTrial, and free_trial_quota comes last.
     */
    public SerializableDeviceProfile(int id, String name, String registrationId, String macAddress, double timeZone, boolean isAvailable, String snapsUrl, String snapsModifiedAt, int deviceModelId, String mode, String firmwareVersion, int firmwareStatus, String planId, String planChangedAt, String lastAccessedDate, boolean deactivate, String targetDeactivateDate, int upnpUsage, int stunUsage, int relayUsage, int upnpCount, int stunCount, int relayCount, boolean highRelayUsage, String relayUsageResetDate, int latestRelayUsage, String createdAt, String updatedAt, String registrationAt, int userId, String hostSsid, String hostRouter, DeviceLocation deviceLocation, List<DeviceSetting> deviceSettings, FreeTrial deviceFreeTrial, Attributes attributes, SerializableDeviceProfile parentProfile, String status,int free_trial_quota) {
        this.id = id;
        this.name = name;
        this.registrationId = registrationId;
        this.macAddress = macAddress;
        this.timeZone = timeZone;
        this.isAvailable = isAvailable;
        this.snapsUrl = snapsUrl;
        this.snapsModifiedAt = snapsModifiedAt;
        this.deviceModelId = deviceModelId;
        this.mode = mode;
        this.firmwareVersion = firmwareVersion;
        this.firmwareStatus = firmwareStatus;
        this.planId = planId;
        this.planChangedAt = planChangedAt;
        this.lastAccessedDate = lastAccessedDate;
        this.deactivate = deactivate;
        this.targetDeactivateDate = targetDeactivateDate;
        this.upnpUsage = upnpUsage;
        this.stunUsage = stunUsage;
        this.relayUsage = relayUsage;
        this.upnpCount = upnpCount;
        this.stunCount = stunCount;
        this.relayCount = relayCount;
        this.highRelayUsage = highRelayUsage;
        this.relayUsageResetDate = relayUsageResetDate;
        this.latestRelayUsage = latestRelayUsage;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.registrationAt = registrationAt;
        this.userId = userId;
        this.hostSsid = hostSsid;
        this.hostRouter = hostRouter;
        this.deviceLocation = deviceLocation;
        this.deviceSettings = deviceSettings;
        this.deviceFreeTrial = deviceFreeTrial;
        this.attributes = attributes;
        this.parentProfile = parentProfile;
        this.status = status;
        this.free_trial_quota = free_trial_quota;
    }

    /**
     * Sets only these four fields; every other field keeps its initializer value. For example,
     * planId stays "freemium", mode stays "relay", id stays -1 and free_trial_quota stays 0.
     */
    public SerializableDeviceProfile(String name, DeviceLocation deviceLocation, List<DeviceSetting> deviceSettings, Attributes attributes) {
        this.name = name;
        this.deviceLocation = deviceLocation;
        this.deviceSettings = deviceSettings;
        this.attributes = attributes;
    }

    /**
     * Declared after the constructors but, having no initializer, these three start as null, null
     * and 0 before either constructor body runs.
     */
    @SerializedName("device_location") DeviceLocation deviceLocation;
    @SerializedName("device_settings") List<DeviceSetting> deviceSettings;
    /**
     * Public, with no getter, so code reads and writes it directly; the field name matches its
     * JSON key.
     */
    @SerializedName("free_trial_quota") public int free_trial_quota;


    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public double getTimeZone() {
        return timeZone;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public String getSnapsUrl() {
        return snapsUrl;
    }

    public String getSnapsModifiedAt() {
        return snapsModifiedAt;
    }

    public int getDeviceModelId() {
        return deviceModelId;
    }

    public String getMode() {
        return mode;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public int getFirmwareStatus() {
        return firmwareStatus;
    }

    public String getPlanId() {
        return planId;
    }

    public String getPlanChangedAt() {
        return planChangedAt;
    }

    public String getLastAccessedDate() {
        return lastAccessedDate;
    }

    public boolean isDeactivate() {
        return deactivate;
    }

    public String getTargetDeactivateDate() {
        return targetDeactivateDate;
    }

    public int getUpnpUsage() {
        return upnpUsage;
    }

    public int getStunUsage() {
        return stunUsage;
    }

    public int getRelayUsage() {
        return relayUsage;
    }

    public int getUpnpCount() {
        return upnpCount;
    }

    public int getStunCount() {
        return stunCount;
    }

    public int getRelayCount() {
        return relayCount;
    }

    public boolean isHighRelayUsage() {
        return highRelayUsage;
    }

    public String getRelayUsageResetDate() {
        return relayUsageResetDate;
    }

    public int getLatestRelayUsage() {
        return latestRelayUsage;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getRegistrationAt() {
        return registrationAt;
    }

    public int getUserId() {
        return userId;
    }

    public String getHostSsid() {
        return hostSsid;
    }

    public String getHostRouter() {
        return hostRouter;
    }

    public DeviceLocation getDeviceLocation() {
        return deviceLocation;
    }

    public FreeTrial getDeviceFreeTrial() {
        return deviceFreeTrial;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    /**
     * The only setter in the class; it replaces the reference, and the next serialization writes
     * the new attributes object.
     */
    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this profile.
     */
    public List<DeviceSetting> getDeviceSettings() {
        return deviceSettings;
    }

    /**
     * Null unless a parent was passed in or deserialized; follow the chain until null to reach the
     * top profile.
     */
    public SerializableDeviceProfile getParentProfile() {
        return parentProfile;
    }

    public String getStatus() {
        return status;
    }

}
