/*
 * Builds a GET request for one device's details, keyed by MAC address, and parses the reply into a
 * GetCameraInfoResponse when getResponse is called.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class GetCameraInfoRequest  extends JsonRequest{
	private static final String GET_CAM_INFO_URI = "/v1/devices/%s.json?&api_key=%s";

	public GetCameraInfoRequest(String apiKey, String macAddress) {
		// The MAC fills the path segment and the key fills the query; neither is encoded.
		String requestURL = String.format(GET_CAM_INFO_URI, macAddress, apiKey);
		this.setUrl(PublicDefines.SERVER_URL + requestURL);
		this.setMethod("GET");
	}

	public GetCameraInfoResponse getResponse() throws MalformedURLException, SocketTimeoutException,IOException{
		return (GetCameraInfoResponse) this.getResponse(GetCameraInfoResponse.class);
	}

}
