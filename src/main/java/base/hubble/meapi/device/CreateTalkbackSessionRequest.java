/*
 * Builds a POST request that asks the server to open a talkback session for one device, and parses
 * the reply into a CreateTalkbackSessionResponse when getResponse is called.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class CreateTalkbackSessionRequest extends JsonRequest{

	private static final String CREATE_TALKBACK_SESSION_URL = "/v1/devices/%s/create_talkback_session.json?api_key=%s";
	
	public CreateTalkbackSessionRequest(String apiKey, String deviceMac){
		// The device MAC fills the path and the API key fills the query, matching the order of the
		// two %s markers; neither value is URL-encoded.
		String requestURL = String.format(CREATE_TALKBACK_SESSION_URL, deviceMac,apiKey);
		this.setUrl(PublicDefines.SERVER_URL + requestURL);
		this.setMethod("POST");
	}
	
    public CreateTalkbackSessionResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (CreateTalkbackSessionResponse) this.getResponse(CreateTalkbackSessionResponse.class);
    }

}
