/*
 * Ends a session by sending DELETE to the remove-token endpoint with the API key in the query
 * string and no body. The reply is read as a SimpleJsonResponse.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;
import base.hubble.meapi.SimpleJsonResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class LogoutRequest extends JsonRequest {
    private static final String LOGOUT_URI = "/v1/users/remove_token.json?api_key=%s";

    public LogoutRequest(String api_key) {
        // The key is placed in the URL as given, with no encoding.
        String uri = String.format(LOGOUT_URI, api_key);
        setUrl(PublicDefines.SERVER_URL + uri);
        setMethod("DELETE");
    }

    public SimpleJsonResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (SimpleJsonResponse)getResponse(SimpleJsonResponse.class);
    }
}
