/*
 * Builds a POST request to the v5 create_session path for a device, with the client type and, in
 * the longer form, the NAT IP and port in the body. The path stays v5 for every device. For ids
 * accepted by PublicDefines.isVTechDeviceFromRegId, the body also carries secure set to "true".
 * getURL runs first in both constructors and rejects a null device id. The reply is read as a
 * CreateSessionKeyResponse3.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class CreateSessionKeyRequest3 extends JsonRequest {

	private static final String CREATE_SESSION_KEY_URI_V5 = "/v5/devices/%s/create_session.json?api_key=%s";

	private static final String CREATE_SESSION_KEY_HTTP_METHOD = "POST";
	private static final String CREATE_SESSION_KEY_PARAM1 = "client_type";

	private static final String CREATE_SESSION_KEY_PARAM_CLIENT_NAT_IP = "client_nat_ip";
	private static final String CREATE_SESSION_KEY_PARAM_CLIENT_NAT_PORT = "client_nat_port";

	private static final String CREATE_SESSION_KEY_PARAM_SECURE = "secure";

	public CreateSessionKeyRequest3(String apiKey, String deviceID, String client_type) {
		// Because getURL runs first, a null device id throws NullPointerException from the
		// constructor before the secure check or any setter is reached.
		String url = getURL(apiKey, deviceID);

		final Map<String, Object> json = new HashMap<>();

		boolean shouldUseRTMPS = PublicDefines.isVTechDeviceFromRegId(deviceID);
		json.put(CREATE_SESSION_KEY_PARAM1, client_type);
		if (shouldUseRTMPS) {
			// secure is sent as the string "true", not a boolean; otherwise the key is left out
			// entirely and never sent as "false".
			json.put(CREATE_SESSION_KEY_PARAM_SECURE, "true");
		}
		setUrl(PublicDefines.SERVER_URL + url);
		setMethod(CREATE_SESSION_KEY_HTTP_METHOD);
		setJsonData(json);
	}

	public CreateSessionKeyRequest3(String apiKey, String deviceID, String client_type, String client_nat_ip, int client_nat_port) {
		String url = getURL(apiKey, deviceID);

		final Map<String, Object> json = new HashMap<>();
		boolean shouldUseRTMPS = PublicDefines.isVTechDeviceFromRegId(deviceID);
		json.put(CREATE_SESSION_KEY_PARAM1, client_type);
		json.put(CREATE_SESSION_KEY_PARAM_CLIENT_NAT_IP, client_nat_ip);
		json.put(CREATE_SESSION_KEY_PARAM_CLIENT_NAT_PORT, client_nat_port);
		if (shouldUseRTMPS) {
			json.put(CREATE_SESSION_KEY_PARAM_SECURE, "true");
		}

		setUrl(PublicDefines.SERVER_URL + url);
		setMethod(CREATE_SESSION_KEY_HTTP_METHOD);
		setJsonData(json);
	}

	/**
	 * Only the device id is checked here; the id fills the first %s and the API key the second.
	 */
	private String getURL(String apiKey, String deviceID) throws NullPointerException {
		if (deviceID == null) {
			throw new NullPointerException("Null Device ID ");
		}
		return String.format(CREATE_SESSION_KEY_URI_V5, deviceID, apiKey);
	}

	public CreateSessionKeyResponse3 getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
		return (CreateSessionKeyResponse3)getResponse(CreateSessionKeyResponse3.class);
	}
}
