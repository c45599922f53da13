/*
 * Asks the server to reset a user's password by POSTing to a path that holds the user id. The
 * reply is read as a SimpleJsonResponse.
 */
package base.hubble.meapi.user;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;
import base.hubble.meapi.SimpleJsonResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class ResetPasswordRequest extends JsonRequest {
    private static final String RESET_PASSWORD_URI = "/v1/users/%s/reset_password.json";

    public ResetPasswordRequest(String user_id) {
        // The map stays empty, so the POST carries an empty JSON object and all the request data
        // lives in the path.
        Map<String, String> json = new HashMap<String, String>();

        // The id goes into the path as given, so for example "42" gives
        // "/v1/users/42/reset_password.json".
        String uri = String.format(RESET_PASSWORD_URI, user_id); 
        setUrl(PublicDefines.SERVER_URL + uri);

        setMethod("POST");
        setJsonData(json);
    }

    public SimpleJsonResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (SimpleJsonResponse)getResponse(SimpleJsonResponse.class);
    }
}
