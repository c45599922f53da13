/*
 * Builds a POST to the relay talkback server asking it to stop talkback for a session, with the
 * session key and stream id in the JSON body; getResponse parses the reply into a
 * StopTalkbackResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class StopTalkbackRequest extends JsonRequest{

	private static final String STOP_TALKBACK_URL = "/devices/stop_talk_back.json";

	private static final String STOP_TALKBACK_PARAM_SESSION_KEY = "session_key";
	private static final String STOP_TALKBACK_PARAM_STREAM_ID = "stream_id";

	/**
	 * Uses the same body keys and relay server as StartTalkbackRequest, and only the path differs;
	 * no API key is sent.
	 */
	public StopTalkbackRequest(String sessionKey, String streamId){

		Map<String, Object> json = new HashMap<String, Object>();
		json.put(STOP_TALKBACK_PARAM_SESSION_KEY, sessionKey);
		json.put(STOP_TALKBACK_PARAM_STREAM_ID, streamId);


		this.setUrl(PublicDefines.RELAY_TALKBACK_SERVER_URL + STOP_TALKBACK_URL);
		this.setMethod("POST");
		this.setJsonData(json);
	}

	public StopTalkbackResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
		return (StopTalkbackResponse) this.getResponse(StopTalkbackResponse.class);
	}
}
