/*
 * Builds a GET request for a device's record filtered by a date parameter; getResponse parses the
 * reply as a GetCameraInfoResponse, the same type the camera-info request returns.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class GetTemperatureDataRequest extends JsonRequest {
	private static final String GET_TEMPERATURE_URI = "/v1/devices/%s.json?&api_key=%s&date=%s";
	private static final String GET_TEMPERATURE_URI_LOCAL = "/v1/devices/%s.json?&api_key=%s&date=%s";

	public GetTemperatureDataRequest (String apiKey, String deviceID, String date){
		// The date string is appended as given, without URL encoding, after the device id and key.
		String requestURL = String.format(GET_TEMPERATURE_URI, deviceID, apiKey, date);
		this.setUrl(PublicDefines.SERVER_URL + requestURL);
		this.setMethod("GET");
	}

	public GetCameraInfoResponse getResponse() throws MalformedURLException, SocketTimeoutException,IOException{
		return (GetCameraInfoResponse) this.getResponse(GetCameraInfoResponse.class);
	}

}
