/*
 * Builds a POST request asking the server whether one device is available, with no JSON body set
 * here, and parses the reply into an IsAvailableResponse through getResponse.
 */
package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class IsAvailableRequest extends JsonRequest {
    private static final String IS_CAM_AVAILABLE_URI = "/v1/devices/%s/is_available.json?api_key=%s";

    public IsAvailableRequest(String apiKey, String deviceID) {
        // The device id fills the path and the API key fills the query string.
        String requestURL = String.format(IS_CAM_AVAILABLE_URI, deviceID, apiKey);
        this.setUrl(PublicDefines.SERVER_URL + requestURL);
        this.setMethod("POST");
    }

    public IsAvailableResponse getResponse() throws SocketTimeoutException,MalformedURLException, IOException{
        return (IsAvailableResponse) this.getResponse(IsAvailableResponse.class);
    }
}
