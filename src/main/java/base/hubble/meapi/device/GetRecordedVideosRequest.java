/*
 * Builds a GET request for a device's playlist of recorded videos tied to one event, and parses
 * the reply into a GetRecordedVideosResponse through getResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class GetRecordedVideosRequest extends JsonRequest {

    private static final String GET_RECORD_VIDEOS_URL = "/v1/devices/%s/playlist.json?event=%s&api_key=%s";

    public GetRecordedVideosRequest(String apiKey, String mac, String event) {
        // The arguments follow the placeholder order of the template: the MAC in the path, then
        // the event, then the API key. None of them is URL-encoded.
        String requestURL = String.format(GET_RECORD_VIDEOS_URL, mac, event, apiKey);
        this.setUrl(PublicDefines.SERVER_URL + requestURL);
        this.setMethod("GET");
    }

    public GetRecordedVideosResponse getResponse() throws SocketTimeoutException,MalformedURLException, IOException {
        return (GetRecordedVideosResponse) this.getResponse(GetRecordedVideosResponse.class);
    }
}
