/*
 * Builds a PUT request to a device's basic.json path that renames the device; the longer
 * constructor can also update mode, firmware version, time zone, host SSID and host router. The
 * device id fills the path, and unlike registration the API key goes in the JSON body rather than
 * the query string. The reply is read as a RegisterResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class ChangeCamNameRequest extends JsonRequest {

	private static final String CHANGE_CAM_NAME_URI = "/v1/devices/%s/basic.json";

	private static final String TIMEZONE = "time_zone";
	private static final String MODE = "mode";
	private static final String FWVERSION = "firmware_version";
	private static final String HOSTSSID = "host_ssid";
	private static final String HOSTROUTER = "host_router";

	public ChangeCamNameRequest(String apiKey, String deviceID, String newCameraName) {
		// For example, device id "cam01" gives /v1/devices/cam01/basic.json, which is appended to
		// SERVER_URL.
		String url = String.format(CHANGE_CAM_NAME_URI, deviceID);
		setMethod("PUT");
		setUrl(PublicDefines.SERVER_URL + url);
		final Map<String, Object> json = new HashMap<>();
		json.put("name", newCameraName);
		json.put("api_key", apiKey);
		setJsonData(json);
	}

	public ChangeCamNameRequest(String apiKey, String deviceID, String newCameraName, String mode, String fwVersion, String timezone, String hostssid, String hostrouter) {
		String url = String.format(CHANGE_CAM_NAME_URI, deviceID);
		setMethod("PUT");
		setUrl(PublicDefines.SERVER_URL + url);
		final Map<String, Object> json = new HashMap<>();
		// Only non-null arguments are put in the body, so a caller can update a subset by passing
		// null for the rest; an empty string is still sent, and api_key is always included.
		if (newCameraName != null)
			json.put("name", newCameraName);

		json.put("api_key", apiKey);
		if (mode != null)
			json.put(MODE, mode);
		if (fwVersion != null)
			json.put(FWVERSION, fwVersion);
		if (timezone != null)
			json.put(TIMEZONE, timezone);
		if (hostssid != null)
			json.put(HOSTSSID, hostssid);
		if (hostrouter != null)
			json.put(HOSTROUTER, hostrouter);

		setJsonData(json);
	}

	public RegisterResponse getResponse()
			throws MalformedURLException, SocketTimeoutException, IOException {
		return (RegisterResponse)getResponse(RegisterResponse.class);
	}
}
