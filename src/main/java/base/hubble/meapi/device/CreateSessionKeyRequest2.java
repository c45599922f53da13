/*
 * Builds the same create-session POST as CreateSessionKeyRequest, but the path version is chosen
 * from the device id through PublicDefines.isVTechDeviceFromRegId instead of from the server URL.
 * The second constructor also sends the client's NAT IP and port. Both constructors call getURL,
 * so they always pick the same version for a given device id. The reply is read as a
 * CreateSessionKeyResponse2.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class CreateSessionKeyRequest2 extends JsonRequest {

	private static final String CREATE_SESSION_KEY_URI_V1 = "/v1/devices/%s/create_session.json?api_key=%s";
	private static final String CREATE_SESSION_KEY_URI_V2 = "/v2/devices/%s/create_session.json?api_key=%s";

	private static final String CREATE_SESSION_KEY_HTTP_METHOD = "POST";
	private static final String CREATE_SESSION_KEY_PARAM1 = "client_type";

	private static final String CREATE_SESSION_KEY_PARAM_CLIENT_NAT_IP = "client_nat_ip";
	private static final String CREATE_SESSION_KEY_PARAM_CLIENT_NAT_PORT = "client_nat_port";

	public CreateSessionKeyRequest2(String apiKey, String deviceID, String client_type) {
		String url = getURL(apiKey, deviceID);

		final Map<String, Object> json = new HashMap<>();
		json.put(CREATE_SESSION_KEY_PARAM1, client_type);

		setUrl(PublicDefines.SERVER_URL + url);
		setMethod(CREATE_SESSION_KEY_HTTP_METHOD);
		setJsonData(json);
	}

	/**
	 * The port is stored in the map as a boxed Integer, not as text.
	 */
	public CreateSessionKeyRequest2(String apiKey, String deviceID, String client_type, String client_nat_ip, int client_nat_port) {
		String url = getURL(apiKey, deviceID);

		final Map<String, Object> json = new HashMap<>();
		json.put(CREATE_SESSION_KEY_PARAM1, client_type);
		json.put(CREATE_SESSION_KEY_PARAM_CLIENT_NAT_IP, client_nat_ip);
		json.put(CREATE_SESSION_KEY_PARAM_CLIENT_NAT_PORT, client_nat_port);

		setUrl(PublicDefines.SERVER_URL + url);
		setMethod(CREATE_SESSION_KEY_HTTP_METHOD);
		setJsonData(json);
	}

	/**
	 * Returns only the path and query, and the constructors prepend SERVER_URL. Ids accepted by
	 * the check get v2 and all others get v1; despite the local's name, only the version in the
	 * path changes here.
	 */
	private String getURL(String apiKey, String deviceID) {
		String url;
		boolean shouldUseRTMPS = PublicDefines.isVTechDeviceFromRegId(deviceID);
		if (shouldUseRTMPS) {
			url = String.format(CREATE_SESSION_KEY_URI_V2, deviceID, apiKey);
		} else {
			url = String.format(CREATE_SESSION_KEY_URI_V1, deviceID, apiKey);
		}

		return url;
	}

	public CreateSessionKeyResponse2 getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
		return (CreateSessionKeyResponse2)getResponse(CreateSessionKeyResponse2.class);
	}
}
