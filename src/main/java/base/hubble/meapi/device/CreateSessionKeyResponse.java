/*
 * Reply to CreateSessionKeyRequest: a JsonResponse whose data object holds the device and
 * registration ids, session key, channel id, IP address, port, URL, model and mode. Both classes
 * have getters only, so nothing here writes the fields.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

public class CreateSessionKeyResponse extends JsonResponse {

	/**
	 * A non-static inner class, so each instance is tied to an enclosing CreateSessionKeyResponse.
	 */
	public class CreateSessionKeyResponseData {
		private int device_id;
		private String registration_id;
		private String session_key;
		private String channel_id;
		private String ip_addresss;
		private int port;
		private String url;
		private String model;
		private String mode;

		public int getDeviceID() {
			return device_id;
		}

		public String getRegistrationID() {
			return registration_id;
		}

		public String getSessionKey() {
			return session_key;
		}

		public String getChannelID() {
			return channel_id;
		}

		public String getIpAddresss() {
			return ip_addresss;
		}

		public int getPort() {
			return port;
		}

		public String getUrl() {
			return url;
		}

		public String getModel() {
			return model;
		}

		public String getMode() {
			return mode;
		}
	}

	/**
	 * Null until filled, so callers of getData must check it before reading the session key or
	 * URL.
	 */
	private CreateSessionKeyResponseData data;

	public CreateSessionKeyResponseData getData() {
		return data;
	}
}
