/*
 * Reply to CreateSessionKeyRequest2: data carries the device and registration ids, talk-back port,
 * mode, URL, command and body, plus a nested device_response. That nested object holds the
 * device's own id, registration id, command, body and response code. The nested class has setters,
 * while the data class is read-only.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonResponse;

public class CreateSessionKeyResponse2 extends JsonResponse {
	public class CreateSessionDeviceResponse {
		/**
		 * This device_id is a long, while the enclosing data class stores its device_id as an int.
		 */
		private long device_id;
		private String registration_id;
		private String command;
		private String body;
		private int device_response_code;

		public long getDevice_id() {
			return device_id;
		}

		public void setDevice_id(long device_id) {
			this.device_id = device_id;
		}

		public String getRegistration_id() {
			return registration_id;
		}

		public void setRegistration_id(String registration_id) {
			this.registration_id = registration_id;
		}

		public String getCommand() {
			return command;
		}

		public void setCommand(String command) {
			this.command = command;
		}

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public int getDevice_response_code() {
			return device_response_code;
		}

		public void setDevice_response_code(int device_response_code) {
			this.device_response_code = device_response_code;
		}
	}

	public class CreateSessionKeyResponseData2 {
		private int device_id;
		private String registration_id;
		/**
		 * Kept as a String, so a caller that needs a port number must parse it.
		 */
		private String talk_back_port;
		private String mode;
		private String url;
		private String command;
		private String body;
		private CreateSessionDeviceResponse device_response;

		public String getBody() {
			return body;
		}

		public String getTalkBackPort() {
			return talk_back_port;
		}

		public String getUrl() {
			return url;
		}

		public int getDeviceID() {
			return device_id;
		}

		public String getRegistrationID() {
			return registration_id;
		}

		public String getMode() {
			return mode;
		}

		public String getCommand() {
			return command;
		}

		/**
		 * Null until filled, so callers must check it before reading the device's response code.
		 */
		public CreateSessionDeviceResponse getDevice_response() {
			return device_response;
		}
	}

	/**
	 * Null until filled, like the other object fields here.
	 */
	private CreateSessionKeyResponseData2 data;

	public CreateSessionKeyResponseData2 getData() {
		return data;
	}
}
