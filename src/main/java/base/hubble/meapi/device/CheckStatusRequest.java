package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class CheckStatusRequest extends JsonRequest {

	private static final String CHECK_STATUS_URI = "/v1/devices/%s/check_status.json?api_key=%s";

	public CheckStatusRequest(String apiKey, String regId) {
		// The registration id fills the path and the API key the query. GET with no JSON body.
		String requestURL = String.format(CHECK_STATUS_URI, regId, apiKey);
		setUrl(PublicDefines.SERVER_URL + requestURL);
		setMethod("GET");
	}

	public CheckStatusResponse getResponse()
			throws MalformedURLException, SocketTimeoutException, IOException {
		return (CheckStatusResponse)getResponse(CheckStatusResponse.class);
	}
}
