/*
 * Builds a DELETE request that removes the listed events from one device, then sends it through
 * getResponse and reads the reply as a SimpleJsonResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;
import base.hubble.meapi.SimpleJsonResponse;

import java.io.IOException;
import java.net.URLEncoder;

public class DeleteEventRequest extends JsonRequest {
	private static final String DELETE_URI = "/v1/devices/%s/events.json?api_key=%s&event_ids=%s";

	public DeleteEventRequest(String apiKey, String deviceID, String event_id_list){
		// Only the event id list is URL-encoded, so characters reserved in URLs survive in the
		// query; deviceID and apiKey are inserted as given.
		String requestURL = String.format(DELETE_URI, deviceID, apiKey, URLEncoder.encode(event_id_list));
		this.setUrl(PublicDefines.SERVER_URL + requestURL);
		this.setMethod("DELETE");

	}

	public SimpleJsonResponse getResponse() throws IOException {
		return (SimpleJsonResponse) this.getResponse(SimpleJsonResponse.class);
	}

}
