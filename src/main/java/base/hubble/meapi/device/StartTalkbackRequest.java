/*
 * Builds a POST to the relay talkback server, not the main API server, asking it to start talkback
 * for a session, with the session key and stream id in the JSON body; getResponse parses the reply
 * into a StartTalkbackResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class StartTalkbackRequest extends JsonRequest{

	private static final String START_TALKBACK_URL = "/devices/start_talk_back.json";

	private static final String START_TALKBACK_PARAM_SESSION_KEY = "session_key";
	private static final String START_TALKBACK_PARAM_STREAM_ID = "stream_id";

	/**
	 * No API key is sent; the session key and stream id in the body identify the session, matching
	 * the fields of CreateTalkbackSessionResponseData.
	 */
	public StartTalkbackRequest(String sessionKey, String streamId){

		Map<String, Object> json = new HashMap<String, Object>();
		json.put(START_TALKBACK_PARAM_SESSION_KEY, sessionKey);
		json.put(START_TALKBACK_PARAM_STREAM_ID, streamId);


		this.setUrl(PublicDefines.RELAY_TALKBACK_SERVER_URL + START_TALKBACK_URL);
		this.setMethod("POST");
		this.setJsonData(json);
	}

	public StartTalkbackResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
		return (StartTalkbackResponse) this.getResponse(StartTalkbackResponse.class);
	}
}
