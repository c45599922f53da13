package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Same device fields as StartTalkbackResponse, without the relay address.
 */
public class StopTalkbackResponse extends JsonResponse {
	private String device_response;
	/**
	 * Kept as a String like the start reply's code, so compare it as text.
	 */
	private String device_response_code;

	/**
	 * @return the device_response
	 */
	public String getDevice_response() {
		return device_response;
	}
	/**
	 * @param device_response the device_response to set
	 */
	public void setDevice_response(String device_response) {
		this.device_response = device_response;
	}
	/**
	 * @return the device_response_code
	 */
	public String getDevice_response_code() {
		return device_response_code;
	}
	/**
	 * @param device_response_code the device_response_code to set
	 */
	public void setDevice_response_code(String device_response_code) {
		this.device_response_code = device_response_code;
	}
}
