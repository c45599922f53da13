/*
 * Builds a DELETE request that removes one device record on the server, with the API key in the
 * query string; getResponse sends it and returns the reply as a SimpleJsonResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;
import base.hubble.meapi.SimpleJsonResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class DeleteRequest extends JsonRequest {

	private static final String DELETE_URI = "/v1/devices/%s.json?api_key=%s";

	public DeleteRequest(String apiKey, String deviceID){
		// Neither value is URL-encoded, so both go into the path and query exactly as given.
		String requestURL = String.format(DELETE_URI, deviceID, apiKey);
		this.setUrl(PublicDefines.SERVER_URL + requestURL);
		this.setMethod("DELETE");
	}

	public SimpleJsonResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
		return (SimpleJsonResponse) this.getResponse(SimpleJsonResponse.class);
	}
}
