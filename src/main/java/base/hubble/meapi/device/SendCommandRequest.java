/*
 * Builds a request that sends a text command to a device, either through the server as a POST with
 * the command in a JSON body, or straight to a local address as a GET with the command as the
 * query string. getResponse sends it and returns a SendCommandResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class SendCommandRequest extends JsonRequest {

	private static final String TAG = SendCommandRequest.class.getSimpleName();
	private static final String SEND_COMMAND_PARAM2 = "command";
	private static final String SEND_COMMAND_HTTP_METHOD = "POST";
	private static final String SEND_COMMAND_URI = "/v1/devices/%s/send_command.json?api_key=%s";

	public SendCommandRequest(String apiKey, String deviceID, String command){
		String requestURL = String.format(SEND_COMMAND_URI, deviceID, apiKey);

		Map<String, Object> json = new HashMap<String, Object>();
		json.put(SEND_COMMAND_PARAM2, command);

		this.setUrl(PublicDefines.SERVER_URL + requestURL);
		this.setMethod(SEND_COMMAND_HTTP_METHOD);
		this.setJsonData(json);
	}

	// sends the command directly to the device on the local network
	public SendCommandRequest(String localInetAddress, String command) {
		// Example: address A and command C give "A/?C". The command is not encoded, and no API key
		// or JSON body is set.
		this.setUrl(localInetAddress + "/?" + command);
		this.setMethod("GET");
	}

	public SendCommandResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
		return (SendCommandResponse) this.getResponse(SendCommandResponse.class);
	}

}
