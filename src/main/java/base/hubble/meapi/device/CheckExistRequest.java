package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * Asks whether the device belongs to the account of the API key.
 */
public class CheckExistRequest extends JsonRequest {

	private static final String CHECK_EXIST_URI = "/v1/devices/%s/check_exist.json?api_key=%s";

	public CheckExistRequest(String apiKey, String regId) {
		// The registration id fills the path and the API key the query. GET with no JSON body.
		String requestURL = String.format(CHECK_EXIST_URI, regId, apiKey);
		setUrl(PublicDefines.SERVER_URL + requestURL);
		setMethod("GET");
	}

	public CheckExistResponse getResponse()
			throws MalformedURLException, SocketTimeoutException, IOException {
		return (CheckExistResponse)getResponse(CheckExistResponse.class);
	}
}
