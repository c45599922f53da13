/*
 * Builds a GET request for a device's event timeline from the v2 API, with optional filters for
 * events before a start time, event code, alerts and paging. Both constructors route through
 * buildRequestURL, and the short one passes null and -1 so that only the device and key appear.
 * getResponse parses the reply into a GetTimelineEventsResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class GetTimelineEventsRequest extends JsonRequest {
	private static final String TIMELINE_URI = "/v2/devices/%s/events.json?api_key=%s";

	public GetTimelineEventsRequest(String apiKey, String regId) {
		String requestURL = this.buildRequestURL(apiKey, regId, null, null, null, -1, -1);
		this.setUrl(PublicDefines.SERVER_URL + requestURL);
		this.setMethod("GET");
	}

	public GetTimelineEventsRequest(String apiKey, String regId, String before_start_time, String event_code, String alerts, int page, int size) {
		String requestURL = this.buildRequestURL(apiKey, regId, before_start_time, event_code, alerts, page, size);
		this.setUrl(PublicDefines.SERVER_URL + requestURL);
		this.setMethod("GET");
	}

	// optional filters are appended only when set (non-null, or non-negative for page and size)
	private String buildRequestURL(String apiKey, String regId, String before_start_time, String event_code, String alerts, int page, int size) {
		// Example: page 0 and size 20 with the other filters null yield
		// "/v2/devices/ID/events.json?api_key=KEY&page=0&size=20". Page 0 is kept because the test
		// is >= 0, so pass -1 to omit it. No value is URL-encoded.
		String requestURL = String.format(TIMELINE_URI, regId, apiKey);

		if (before_start_time != null) {
			requestURL += "&before_start_time=" + before_start_time;
		}
		if (event_code != null) {
			requestURL += "&event_code=" + event_code;
		}
		if (alerts != null) {
			requestURL += "&alerts=" + alerts;
		}
		if (page >= 0) {
			requestURL += "&page=" + page;
		}
		if (size >= 0) {
			requestURL += "&size=" + size;
		}
		return requestURL;
	}

	public GetTimelineEventsResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
		return (GetTimelineEventsResponse) this.getResponse(GetTimelineEventsResponse.class);
	}
}
