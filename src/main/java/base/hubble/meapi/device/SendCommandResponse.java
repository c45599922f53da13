/*
 * Wraps a raw HTTP reply to a device command in the nested shape data.device_response, keeping the
 * command text, the HTTP status code and the body. The status code is also copied into the
 * inherited status. The inner classes are non-static, so each instance belongs to an enclosing
 * SendCommandResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.HttpResponse;
import base.hubble.meapi.JsonResponse;

public class SendCommandResponse extends JsonResponse{
	private SendCommandResponseData data;

	public SendCommandResponse(String cmd, HttpResponse response){
		data =new SendCommandResponseData(
			new DeviceCmdResponse(cmd, response.getResponseCode(), response.getResponse()));
		setStatus(response.getResponseCode());
	}
	public SendCommandResponseData getSendCommandResponseData(){
		return data;
	}

	public class SendCommandResponseData{
		private DeviceCmdResponse device_response;
		public SendCommandResponseData(DeviceCmdResponse resp){
			device_response = resp;
		}
		public DeviceCmdResponse getDevice_response() {
			return device_response;
		}
	}
	/**
	 * The constructor sets only command, response_code and body; registration_id, mode and message
	 * are never assigned in this class, so their getters return null.
	 */
	public class DeviceCmdResponse {
		private String registration_id;
		private String command;
		private String mode;
		private int response_code;
		private String message;
		private String body;
		public DeviceCmdResponse(String command, int response_code, String body){
			this.command = command;
			this.response_code = response_code;
			this.body = body;
		}

		public String getRegistrationID() {
			return registration_id;
		}

		public String getCommand() {
			return command;
		}

		public String getMode() {
			return mode;
		}

		public int getResponseCode() {
			return response_code;
		}

		public String getMessage() {
			return message;
		}
		public String getBody(){
			return body;
		}
	}
}
