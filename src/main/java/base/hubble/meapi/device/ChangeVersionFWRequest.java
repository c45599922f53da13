/*
 * Builds a PUT request to the same basic.json device path that ChangeCamNameRequest uses, but the
 * body holds only the firmware version and the API key. The reply is read as a RegisterResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class ChangeVersionFWRequest extends JsonRequest {
	/**
	 * Holds the same path format as in ChangeCamNameRequest; the device id fills the %s.
	 */
	private static final String CHANGE_CAM_NAME_URI = "/v1/devices/%s/basic.json";

	public ChangeVersionFWRequest(String apiKey, String deviceID, String versionFW) {
		String url = String.format(CHANGE_CAM_NAME_URI, deviceID);
		setMethod("PUT");
		setUrl(PublicDefines.SERVER_URL + url);
		final Map<String, Object> json = new HashMap<>();
		json.put("firmware_version", versionFW);
		json.put("api_key", apiKey);
		setJsonData(json);
	}

	public RegisterResponse getResponse()
			throws MalformedURLException, SocketTimeoutException, IOException {
		return (RegisterResponse)getResponse(RegisterResponse.class);
	}
}
