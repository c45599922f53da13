/*
 * Holds one camera's record: identity, mode and firmware, plan, deactivation state, connection
 * usage counters and counts, timestamps, and network details. Most fields have getters only. The
 * setters cover the name, registration id, firmware status and time, local IP, host SSID and
 * router, and registration time. Object fields stay null and numeric and boolean fields stay 0 or
 * false until something fills them.
 */
package base.hubble.meapi.device;

import java.util.Date;

public class CameraInfo {

	/**
	 * Null until filled, so callers of getAttributes must check before use.
	 */
	private Attributes attributes;

	private DeviceLocation device_location;
	private DeviceAccessibility device_accessibility;
	/**
	 * The getters return these arrays directly, so callers share the same array instance and can
	 * change it.
	 */
	private DeviceRecovery[] device_recoveries;
	private DeviceSetting[] device_settings;
	private String name;
	private int id;
	private boolean is_available;
	private String time_zone;
	private String snaps_url;
	private int device_model_id;
	private String mode;
	private String firmware_version;
	private String plan_id;
	private Date plan_changed_at;
	private Date last_accessed_date;
	private boolean deactivate;
	private Date target_deactivate_date;

	//Usage
	private int upnp_usage;
	private int stun_usage;
	private int relay_usage;
	private int upnp_count;
	private int stun_count;
	private int relay_count;
	/**
	 * This flag is stored as given; nothing here derives it from relay_usage or
	 * latest_relay_usage.
	 */
	private boolean high_relay_usage;
	private Date relay_usage_reset_date;
	private int latest_relay_usage;

	private Date created_at;
	private Date updated_at;
	private int user_id;
	private String registration_id;
	private int firmware_status;
	private String local_ip;
	private Date firmware_time;
	private String host_ssid;
	private String host_router;
	/**
	 * Kept as a String, unlike the Date fields such as created_at and firmware_time.
	 */
	private String registration_at;

	public Attributes getAttributes() {
		return attributes;
	}

	/**
	 * The deprecated getters still return the stored field unchanged.
	 */
	@Deprecated
	public DeviceLocation getDevice_location() {
		return device_location;
	}

	@Deprecated
	public DeviceAccessibility getDevice_accessibility() {
		return device_accessibility;
	}

	@Deprecated
	public DeviceRecovery[] getDevice_recoveries() {
		return device_recoveries;
	}

	/**
	 * Returns device_settings under a camel-case getter name, unlike the other getters.
	 */
	public DeviceSetting[] getDeviceSettings() {
		return device_settings;
	}

	public String getName() {
		return name;
	}

	/**
	 * A null or empty name is ignored and the current name is kept; for example, setName("")
	 * leaves "Cam1" in place, so this setter cannot clear the name.
	 */
	public void setName(String cameraName) {
		if (cameraName == null || cameraName.isEmpty()) {
			return;
		}
		this.name = cameraName;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns false if the value was never set, because boolean fields default to false.
	 */
	public boolean isIs_available() {
		return is_available;
	}

	public String getTime_zone() {
		return time_zone;
	}

	public String getSnaps_url() {
		return snaps_url;
	}

	public int getDevice_model_id() {
		return device_model_id;
	}

	public String getMode() {
		return mode;
	}

	public String getFirmware_version() {
		return firmware_version;
	}

	public String getPlan_id() {
		return plan_id;
	}

	public Date getPlan_changed_at() {
		return plan_changed_at;
	}

	public Date getLast_accessed_date() {
		return last_accessed_date;
	}

	public boolean isDeactivate() {
		return deactivate;
	}

	public Date getTarget_deactivate_date() {
		return target_deactivate_date;
	}

	public int getUpnp_usage() {
		return upnp_usage;
	}

	public int getStun_usage() {
		return stun_usage;
	}

	public int getRelay_usage() {
		return relay_usage;
	}

	public int getUpnp_count() {
		return upnp_count;
	}

	public int getStun_count() {
		return stun_count;
	}

	public int getRelay_count() {
		return relay_count;
	}

	public boolean isHigh_relay_usage() {
		return high_relay_usage;
	}

	public Date getRelay_usage_reset_date() {
		return relay_usage_reset_date;
	}

	public int getLatest_relay_usage() {
		return latest_relay_usage;
	}

	public Date getCreated_at() {
		return created_at;
	}

	public Date getUpdated_at() {
		return updated_at;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getRegistration_id() {
		return registration_id;
	}

	public void setRegistration_id(String registration_id) {
		this.registration_id = registration_id;
	}

	public int getFirmware_status() {
		return firmware_status;
	}

	public void setFirmware_status(int firmware_status) {
		this.firmware_status = firmware_status;
	}

	public String getLocal_ip() {
		return local_ip;
	}

	public void setLocal_ip(String local_ip) {
		this.local_ip = local_ip;
	}

	public Date getFirmware_time() {
		return firmware_time;
	}

	public void setFirmware_time(Date firmware_time) {
		this.firmware_time = firmware_time;
	}

	public String getHost_ssid() {
		return host_ssid;
	}

	public void setHost_ssid(String host_ssid) {
		this.host_ssid = host_ssid;
	}

	public String getHost_router() {
		return host_router;
	}

	public void setHost_router(String host_router) {
		this.host_router = host_router;
	}

	public String getRegistration_at() {
		return registration_at;
	}

	public void setRegistration_at(String registration_at) {
		this.registration_at = registration_at;
	}
}
