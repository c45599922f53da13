package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * Closes the stream session opened by a create_session request; channelID is that reply's
 * channel_id.
 */
public class CloseSessionRequest extends JsonRequest {

	private static final String CLOSE_SESSION_URI = "/v1/devices/%s/close_session.json?api_key=%s";
	private static final String CLOSE_SESSION_HTTP_METHOD = "POST";
	private static final String CLOSE_SESSION_PARAM1 = "channel_id";

	public CloseSessionRequest(String apiKey, String mac, String channelID) {
		// The MAC fills the path and the API key the query; the body carries only channel_id.
		String url = String.format(CLOSE_SESSION_URI, mac, apiKey);

		final Map<String, Object> json = new HashMap<>();
		json.put(CLOSE_SESSION_PARAM1, channelID);

		setUrl(PublicDefines.SERVER_URL + url);
		setMethod(CLOSE_SESSION_HTTP_METHOD);
		setJsonData(json);
	}

	public CloseSessionResponse getResponse()
			throws MalformedURLException, SocketTimeoutException, IOException {
		return (CloseSessionResponse)getResponse(CloseSessionResponse.class);
	}
}
