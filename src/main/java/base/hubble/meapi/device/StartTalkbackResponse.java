package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

/**
 * Talkback start reply. relay_server_ip and relay_server_port locate the relay. The port is 0 and
 * the others null when absent.
 */
public class StartTalkbackResponse extends JsonResponse {

	private String device_response;
	/**
	 * The response code is kept as a String, not an int, so compare it as text.
	 */
	private String device_response_code;
	private String relay_server_ip;
	private int relay_server_port;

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
	/**
	 * @return the relay_server_ip
	 */
	public String getRelay_server_ip() {
		return relay_server_ip;
	}
	/**
	 * @param relay_server_ip the relay_server_ip to set
	 */
	public void setRelay_server_ip(String relay_server_ip) {
		this.relay_server_ip = relay_server_ip;
	}
	/**
	 * @return the relay_server_port
	 */
	public int getRelay_server_port() {
		return relay_server_port;
	}
	/**
	 * @param relay_server_port the relay_server_port to set
	 */
	public void setRelay_server_port(int relay_server_port) {
		this.relay_server_port = relay_server_port;
	}


}
