/*
 * Builds a POST request that asks the server to create a session for a device. The client type
 * goes in the JSON body, and the device id and API key go in the URL. The API version in the path
 * is chosen from the server URL, and the reply is read as a CreateSessionKeyResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class CreateSessionKeyRequest extends JsonRequest {

	private static final String CREATE_SESSION_KEY_URI_V1 = "/v1/devices/%s/create_session.json?api_key=%s";
	private static final String CREATE_SESSION_KEY_URI_V2 = "/v2/devices/%s/create_session.json?api_key=%s";

	private static final String CREATE_SESSION_KEY_HTTP_METHOD = "POST";
	private static final String CREATE_SESSION_KEY_PARAM1 = "client_type";

	public CreateSessionKeyRequest(String apiKey, String deviceID, String client_type) {
		String url;
		// The version is chosen from the static server URL: one containing "dev-api" yields
		// /v2/devices/<id>/create_session.json, and any other yields v1. The device id fills the
		// first %s and the API key the second, so the argument order matters.
		if (PublicDefines.SERVER_URL.contains("dev-api")) {
			url = String.format(CREATE_SESSION_KEY_URI_V2, deviceID, apiKey);
		} else {
			url = String.format(CREATE_SESSION_KEY_URI_V1, deviceID, apiKey);
		}

		final Map<String, Object> json = new HashMap<>();
		json.put(CREATE_SESSION_KEY_PARAM1, client_type);

		setUrl(PublicDefines.SERVER_URL + url);
		setMethod(CREATE_SESSION_KEY_HTTP_METHOD);
		setJsonData(json);
	}

	public CreateSessionKeyResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
		return (CreateSessionKeyResponse)getResponse(CreateSessionKeyResponse.class);
	}
}
