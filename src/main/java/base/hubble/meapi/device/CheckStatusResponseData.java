/*
 * Holds one device's status entry: its registration id, a numeric device status and a textual
 * status. The status field has a getter only, so it is set only by whatever fills the object.
 */
package base.hubble.meapi.device;

public class CheckStatusResponseData {
	private String registration_id;
	private int device_status;
	private String status;

	public String getRegistration_id() {
		return registration_id;
	}

	public void setRegistration_id(String registration_id) {
		this.registration_id = registration_id;
	}

	public int getDevice_status() {
		return device_status;
	}

	public void setDevice_status(int device_status) {
		this.device_status = device_status;
	}

	public String getStatus() {
		return status;
	}
}
