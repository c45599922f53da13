/*
 * Builds a POST request that registers a device with the server, with the API key carried in the
 * query string. The three constructors each fill a JSON map with name, registration id, mode,
 * firmware version and time zone. The first adds nothing more, the second adds the host SSID and
 * router, and the third adds a parent id. Each then sets the URL, the method and the body on the
 * inherited request, and getResponse asks the inherited request for an AddNewDeviceResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class AddNewDeviceRequest extends JsonRequest {

	/**
	 * The single %s takes the API key; for example, key "abc" gives
	 * /v1/devices/register.json?api_key=abc, which is then appended to PublicDefines.SERVER_URL.
	 */
	private static final String REGISTER_URI = "/v1/devices/register.json?api_key=%s";

	private static final String REGISTER_HTTP_METHOD = "POST";
	/**
	 * These are JSON body keys; which of them are sent depends on the constructor chosen.
	 */
	private static final String REGISTER_PARAM1 = "name";
	private static final String REGISTER_PARAM2 = "registration_id";
	private static final String REGISTER_PARAM4 = "mode";
	private static final String REGISTER_PARAM5 = "firmware_version";
	private static final String REGISTER_PARAM6 = "time_zone";
	private static final String REGISTER_PARAM7 = "host_ssid";
	private static final String REGISTER_PARAM8 = "host_router";
	private static final String REGISTER_PARAM9 = "parent_id";

	public AddNewDeviceRequest(String apiKey, String name, String regID, String mode, String fwVersion, String timeZone) {
		// HashMap accepts null values, so a null argument is stored as a key with a null value
		// rather than left out.
		final Map<String, Object> json = new HashMap<>();
		json.put(REGISTER_PARAM1, name);
		json.put(REGISTER_PARAM2, regID);
		json.put(REGISTER_PARAM4, mode);
		json.put(REGISTER_PARAM5, fwVersion);
		json.put(REGISTER_PARAM6, timeZone);

		String url = String.format(REGISTER_URI, apiKey);

		setUrl(PublicDefines.SERVER_URL + url);
		setMethod(REGISTER_HTTP_METHOD);
		setJsonData(json);
	}

	/**
	 * Sends the same body as the first constructor plus host_ssid and host_router.
	 */
	public AddNewDeviceRequest(String apiKey, String name, String regID, String mode, String fwVersion,
			String timeZone, String hostSSID, String hostRouter) {
		final Map<String, Object> json = new HashMap<>();
		json.put(REGISTER_PARAM1, name);
		json.put(REGISTER_PARAM2, regID);
		json.put(REGISTER_PARAM4, mode);
		json.put(REGISTER_PARAM5, fwVersion);
		json.put(REGISTER_PARAM6, timeZone);
		json.put(REGISTER_PARAM7, hostSSID);
		json.put(REGISTER_PARAM8, hostRouter);

		String url = String.format(REGISTER_URI, apiKey);

		setUrl(PublicDefines.SERVER_URL + url);
		setMethod(REGISTER_HTTP_METHOD);
		setJsonData(json);
	}

	/**
	 * Sends the same body as the first constructor plus parent_id; no constructor sends both the
	 * host fields and parent_id.
	 */
	public AddNewDeviceRequest(String apiKey, String name, String regID, String mode, String fwVersion,
			String timeZone, String parentId) {
		final Map<String, Object> json = new HashMap<>();
		json.put(REGISTER_PARAM1, name);
		json.put(REGISTER_PARAM2, regID);
		json.put(REGISTER_PARAM4, mode);
		json.put(REGISTER_PARAM5, fwVersion);
		json.put(REGISTER_PARAM6, timeZone);
		json.put(REGISTER_PARAM9, parentId);

		String url = String.format(REGISTER_URI, apiKey);

		setUrl(PublicDefines.SERVER_URL + url);
		setMethod(REGISTER_HTTP_METHOD);
		setJsonData(json);
	}

	/**
	 * Passes the response class to the inherited getResponse and casts the result; the declared IO
	 * exceptions pass through to the caller.
	 */
	public AddNewDeviceResponse getResponse()
			throws MalformedURLException, SocketTimeoutException, IOException {
		return (AddNewDeviceResponse)getResponse(AddNewDeviceResponse.class);
	}
}
