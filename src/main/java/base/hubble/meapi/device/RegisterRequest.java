/*
 * Builds a POST request that registers a device with the server, sending its name, registration
 * id, model, mode, firmware version and time zone as JSON, with the API key in the query string.
 * The second constructor also sends the host network's SSID and router values; otherwise both
 * build the same URL, method and body. getResponse sends the request and parses the reply into a
 * RegisterResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class RegisterRequest extends JsonRequest {

	private static final String REGISTER_URI = "/v1/devices/register.json?api_key=%s";
	private static final String REGISTER_HTTP_METHOD = "POST";
	/**
	 * These are the key names of the JSON body; PARAM7 and PARAM8 are sent only by the longer
	 * constructor.
	 */
	private static final String REGISTER_PARAM1= "name";
	private static final String REGISTER_PARAM2= "registration_id";
	private static final String REGISTER_PARAM3= "device_model_id";
	private static final String REGISTER_PARAM4= "mode";
	private static final String REGISTER_PARAM5= "firmware_version";
	private static final String REGISTER_PARAM6= "time_zone";
	private static final String REGISTER_PARAM7= "host_ssid";
	private static final String REGISTER_PARAM8= "host_router";
	
	public RegisterRequest(String apiKey, String name, String regID, String deviceModelID, String mode, String fwVersion, String timeZone){
		// Each key maps to the argument in the same position. A null argument is still put in the
		// map, because HashMap accepts null values.
		Map<String, Object> json = new HashMap<String, Object>();

		json.put(REGISTER_PARAM1, name);
		json.put(REGISTER_PARAM2, regID);
		json.put(REGISTER_PARAM3, deviceModelID);
		json.put(REGISTER_PARAM4, mode);
		json.put(REGISTER_PARAM5, fwVersion);
		json.put(REGISTER_PARAM6, timeZone);

		String requestURL = String.format(REGISTER_URI, apiKey);
		this.setUrl(PublicDefines.SERVER_URL + requestURL);
		this.setMethod(REGISTER_HTTP_METHOD);
		this.setJsonData(json);
	}
	
	public RegisterRequest(String apiKey, String name, String regID, String deviceModelID, String mode, String fwVersion, String timeZone, String host_ssid, String host_router){
		// Holds the same six fields as the shorter constructor, followed by host_ssid and
		// host_router.
		Map<String, Object> json = new HashMap<String, Object>();

		json.put(REGISTER_PARAM1, name);
		json.put(REGISTER_PARAM2, regID);
		json.put(REGISTER_PARAM3, deviceModelID);
		json.put(REGISTER_PARAM4, mode);
		json.put(REGISTER_PARAM5, fwVersion);
		json.put(REGISTER_PARAM6, timeZone);
		json.put(REGISTER_PARAM7, host_ssid);
		json.put(REGISTER_PARAM8, host_router);

		String requestURL = String.format(REGISTER_URI, apiKey);
		this.setUrl(PublicDefines.SERVER_URL + requestURL);
		this.setMethod(REGISTER_HTTP_METHOD);
		this.setJsonData(json);
	}

	public RegisterResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
		return (RegisterResponse) this.getResponse(RegisterResponse.class);
	}

}
